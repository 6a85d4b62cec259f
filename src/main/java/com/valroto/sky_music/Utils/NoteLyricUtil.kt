/*
 * Splits a stored line into a note part and a lyric part, using the last "^" when present and
 * otherwise the last newline, and rewrites note names into a second notation.
 */
package com.valroto.sky_music.Utils

object NoteLyricUtil {
    fun getLyric(line: String): String {
        return getShowLyric(line).replace("\t", "")
    }

    fun getShowLyric(line: String): String {
        if (line.isEmpty()) {
            return ""
        } else {
            // Without "^" the lyric is whatever follows the last newline, or the whole line: "C1
            // D2\nhi" gives "hi".
            if (line.lastIndexOf("^") == -1) {
                var lyric = line
                if (line.lastIndexOf("\n") != -1) {
                    lyric = line.substring(line.lastIndexOf("\n") + 1, line.length)
                }
                return lyric
            } else {
                return line.substring(line.lastIndexOf("^") + 1, line.length)
            }
        }
    }

    fun getNote(line: String): String {
        return getShowNote(line).replace("\t", "")
    }

    fun getShowNote(line: String): String {
        if (line.isEmpty()) {
            return ""
        } else {
            // Without "^" the note is the text before the last newline, and a line with no newline
            // has none: "hi" gives "".
            if (line.lastIndexOf("^") == -1) {
                var note = ""
                if (line.lastIndexOf("\n") != -1) {
                    note = line.substring(0, line.lastIndexOf("\n"))
                }
                return note
            } else {
                return line.substring(0, line.lastIndexOf("^"))
            }
        }
    }

    /**
     * Each output carries a "*" so later replacements cannot match it again; "A6" becomes "B*1",
     * survives the "B1" step, and loses the star last to become "B1".
     */
    fun switchFormat2(note: String): String {
        return note.replace("A6", "B*1").replace("A7", "B*2").replace("B1", "B*3")
            .replace("B2", "B*4").replace("B3", "B*5").replace("B4", "C*1").replace("B5", "C*2")
            .replace("B6", "C*3").replace("B7", "C*4").replace("C1", "C*5").replace("*", "")
    }

}
