/*
 * Completion address, viewing id, timing values and page URLs of a viewing.
 */
package ad.model

class ViewingCompletion(
    val completionUrl: String,
    val viewingId: String,
    val visitLength: Int,
    val maxPageLoadWaitTime: Int,
    val urls: List<PageUrl>
) {

}
