/*
 * Empty class with no fields, so instances carry only their type.
 */
package asia.digitalcreative.vice.event;

public class UpdateSubscribeEvent {

}
