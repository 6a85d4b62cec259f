/*
 * Plain mutable settings holder with defaults: off, size 10, alpha 50, empty text, num 50.
 */
package com.valroto.sky_music.Bean

class WaterSetting {
    var open = false
    var size = 10
    var alpha = 50
    var text = ""
    var num = 50
}
