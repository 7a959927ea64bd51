/*
 * Holds a user id, two balances kept as String, and contact fields, each mutable and null unless
 * set.
 */
package smart.outlet.smartoutlet.models

data class Userdetails(
    var userId:Int? = null,
    var userBalance:String? = null,
    var aepsBalance:String? = null,
    var name:String? = null,
    var email:String? = null,
    var mobile:String? = null,
    )
