/*
 * Serializable value holding one footer icon's URL, size and optional link.
 */
package app.footer

import java.io.Serializable

class FooterImage(
    val portraitUrl: String,
    val height: Int,
    val width: Int,
    val link: String?
) : Serializable
