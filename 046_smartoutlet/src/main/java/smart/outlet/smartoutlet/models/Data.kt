/*
 * Pairs a nullable status with user details that default to a new instance.
 */
package smart.outlet.smartoutlet.models

data class Data(
    var status: Int? = null,
    var userdetails: Userdetails? = Userdetails()
)
