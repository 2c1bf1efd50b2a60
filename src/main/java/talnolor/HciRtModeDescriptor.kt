/*
 * Returns, through a no-argument function, the result of x22.a given a qualified type name, every
 * HCIRTMode value, and two arrays of 33 entries each.
 */
package talnolor

object HciRtModeDescriptor : () -> Any? {

    /**
     * The name array holds 33 constant names in alphabetical order and the annotation array holds
     * 33 nulls, one per name position.
     */
    override fun invoke(): Any? = x22.a(
        "de.talnolor.hci.model.HCIRTMode",
        HCIRTMode.values(),
        arrayOf("ATR_DIREKT_RTF", "ATR_RTF_ZZ_VOLL", "ATR_VOLL", "ATR_VOLL_IMMER", "ATR_VOLL_IMMER_OW", "ATR_ZZ_VOLL_OW", "DIREKT", "DIREKT_RTF", "ED_VOLL", "FULL", "HYBRID", "INFOS", "INFOS_FT", "INFOS_NO_DLIMIT", "INFOS_OHNE_RTF", "INFOS_REF", "NUR_RTF", "OFF", "OHNE_AKT_DEAKT", "REALTIME", "REF_IST", "REF_VOLL", "REF_VOLL_IMMER", "REKONSTRUKTION", "RTF_ZZ_DIREKT", "SERVER_DEFAULT", "TEIL", "VOLL_IMMER", "VOLL_OHNE_W", "ZZ_DIREKT", "ZZ_DIREKT_RTF", "ZZ_VOLL", "ZZ_VOLL_OHNE_W"),
        arrayOf<Array<Annotation>?>(
            null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null
        )
    )
}
