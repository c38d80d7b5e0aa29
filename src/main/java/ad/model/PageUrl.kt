/*
 * A page address paired with the script strings listed for its page load.
 */
package ad.model

class PageUrl(val url: String, val onPageLoadJs: List<String>) {

}
