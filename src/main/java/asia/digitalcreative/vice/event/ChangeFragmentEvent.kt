/*
 * Event object holding one read-only integer, type, set at construction.
 */
package asia.digitalcreative.vice.event

class ChangeFragmentEvent(
        val type: Int
)
