/*
 * Returns the password from the URL string: the text between the colon after the scheme separator
 * and the '@'. A null or empty password is returned as it is.
 */
package talnolor

class UserInfoLambda(val url: ParsedUrl) : kotlin.jvm.functions.Function0<String?> {
    override fun invoke(): String? {
        val userInfo = url.password
        if (userInfo == null || userInfo.length == 0) {
            return userInfo
        }
        val startIndex = url.protocol.name.length + 3 // 3 for ://
        return url.urlString.substring(
            url.urlString.indexOf(':', startIndex) + 1, // +1 to skip the ':' in front of the password
            url.urlString.indexOf('@')
        )
    }
}
