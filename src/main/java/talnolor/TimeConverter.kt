/*
 * toCode packs date*10000 + a()*100 + e(), so 3, 14 and 5 give 31405; null gives -1.
 */
package talnolor

fun toCode(datetime: LocalTime2?) = datetime?.let {
    it.date * 10000 + it.clock.a() * 100 + it.clock.e()
} ?: -1


fun x75.withTime(datetime: LocalTime2?): f85 {
    return if (datetime != null) {
        val dayDifference = d85.d(this, datetime.date, fb1.c)
        f85(dayDifference, datetime.clock)
    } else {
        f85(this, r85(0, 0, 0, 12, 0))
    }
}
