/*
 * One option of a single-select question: its shown label and value.
 */
package ad.model

class ChoiceValue(val label: String, val value: String)
