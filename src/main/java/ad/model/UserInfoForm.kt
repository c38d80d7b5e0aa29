/*
 * Styling for the user info form: title text, colour, size and footer.
 */
package ad.model

import app.footer.FooterUIModel

class UserInfoForm(
    val title: String,
    titleColor: String,
    val titleSize: Int,
    val footer: FooterUIModel
) {

}
