/*
 * Plain nullable record; callers must pass all nine values, since none has a default.
 */
package asia.digitalcreative.vice.data

data class Subject(
    var subjectContentID:Int?,
    var subjectID:Int?,
    var contentID:Int?,
    var type:String?,
    var title:String?,
    var url:String?,
    var img:String?,
    var imgWidth:Int?,
    var imgHeight:Int?
)
