/*
 * Holds compile-time constants in one object: two integers, one softwareType string, four action
 * codes and sixteen further codes. Being const val, each value is copied into its callers at
 * compile time, so changing one means rebuilding every user.
 */
package com.jalderio.autobetting.model.constant

object Constant {
    const val SoftwareTypeEnum = "yimeng"
    const val NONE = 0
    const val HEAD = 1

    /**
     * From here down, every string value is identical to its constant's name.
     */
    const val BET = "BET"
    const val UNBET = "UNBET"
    const val DENY = "DENY"
    const val CLOSE = "CLOSE"

    const val fs5fbtpk10 = "fs5fbtpk10"
    const val fs5facbtpk10 = "fs5facbtpk10"
    const val fs5ftwbtpk10 = "fs5ftwbtpk10"
    const val fs5fbt11x5 = "fs5fbt11x5"
    const val fs5fbtk3 = "fs5fbtk3"
    const val fs5fbtbjkl8 = "fs5fbtbjkl8"
    const val fs5fynbtpk10 = "fs5fynbtpk10"
    const val fs5fambtpk10 = "fs5fambtpk10"
    const val fs5fhcpbtpk10 = "fs5fhcpbtpk10"
    const val fs5ftkbtpk10 = "fs5ftkbtpk10"

    const val fs5facftbtpk10 = "fs5facftbtpk10"
    const val fs5ftwftbtpk10 = "fs5ftwftbtpk10"
    const val fs5fynftbtpk10 = "fs5fynftbtpk10"
    const val fs5famftbtpk10 = "fs5famftbtpk10"
    const val fs5fhcpftbtpk10 = "fs5fhcpftbtpk10"
    const val fs5ftkftbtpk10 = "fs5ftkftbtpk10"
}
