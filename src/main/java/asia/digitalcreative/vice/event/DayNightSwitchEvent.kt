/*
 * Event class with no fields; an instance carries no data.
 */
package asia.digitalcreative.vice.event

class DayNightSwitchEvent
