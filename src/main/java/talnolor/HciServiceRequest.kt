/*
 * Open serializable base type for service requests, serialized under the given serial name.
 */
package talnolor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceRequest")
public open class HciServiceRequest
