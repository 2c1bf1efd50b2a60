/*
 * Serializable service request carrying one HciUser, written under a fixed serial name.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceRequest_UserStore")
class UserStoreRequest(
	val user: HciUser
) : HciServiceRequest()
