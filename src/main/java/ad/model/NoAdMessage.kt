/*
 * Text, colour and size of the message shown when no ad is available.
 */
package ad.model

class NoAdMessage(val title: String, val titleColor: String, val titleSize: Int)
