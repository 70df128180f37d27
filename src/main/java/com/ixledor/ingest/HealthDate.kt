package com.ixledor.ingest

/**
 * Horodatage local « AAAA-MM-JJ hh:mm:ss » (séparateur espace ou T) avec un décalage
 * de fuseau optionnel, converti en instant UTC (secondes) plus le décalage en minutes.
 */
internal class HealthDate(val epoch: Double, val offsetMin: Int) {

    companion object {
        /**
         * Returns null unless the first 19 characters follow this exact layout; anything after
         * them is only scanned for an offset.
         */
        fun parse(raw: String): HealthDate? {
            val s = raw.trim()
            if (s.length < 19) return null // trop court pour « AAAA-MM-JJ hh:mm:ss »
            val y = intAt(s, 0, 4) ?: return null
            if (s[4] != '-') return null
            val mo = intAt(s, 5, 2) ?: return null
            if (s[7] != '-') return null
            val d = intAt(s, 8, 2) ?: return null
            val sep = s[10]
            if (sep != ' ' && sep != 'T' && sep != 't') return null
            val hh = intAt(s, 11, 2) ?: return null; if (s[13] != ':') return null
            val mm = intAt(s, 14, 2) ?: return null; if (s[16] != ':') return null
            val ss = intAt(s, 17, 2) ?: return null
            val off = offsetMinutes(s)
            val days = daysFromCivil(y, mo, d)
            val localClock = days * 86_400.0 + hh * 3_600.0 + mm * 60.0 + ss
            // Local clock minus offset gives UTC: 12:00:00 at +02:00 yields the epoch seconds of
            // 10:00:00 UTC.
            return HealthDate(localClock - off * 60.0, off)
        }

        private fun intAt(s: String, start: Int, len: Int): Int? {
            if (start + len > s.length) return null
            var acc = 0
            for (i in start until start + len) {
                val c = s[i]
                // Only ASCII digits pass, so a space or sign inside a field rejects the whole
                // timestamp.
                if (c !in '0'..'9') return null
                acc = acc * 10 + (c - '0')
            }
            return acc
        }

        // Nombre de jours depuis 1970-01-01 pour une date du calendrier grégorien.
        private fun daysFromCivil(y0: Int, m: Int, d: Int): Long {
            // Years are counted from March so February's leap day falls last; 1970-01-01 yields 0.
            val y = if (m <= 2) y0 - 1 else y0
            val era = (if (y >= 0) y else y - 399) / 400
            val yoe = (y - era * 400).toLong()
            val doy = ((153 * (if (m > 2) m - 3 else m + 9) + 2) / 5 + d - 1).toLong()
            val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
            return era * 146097L + doe - 719468L
        }

        fun offsetMinutes(raw: String): Int {
            val t = raw.trim()
            if (t.endsWith("Z") || t.endsWith("z")) return 0
            // Le jeton de décalage occupe au plus les six derniers caractères ; n'y
            // chercher le signe évite de prendre un tiret de la date pour un décalage.
            val tail = t.takeLast(6)
            val signIdx = tail.indexOfFirst { it == '+' || it == '-' }
            if (signIdx < 0) return 0
            val off = tail.substring(signIdx)
            val sign = if (off.startsWith("-")) -1 else 1
            val digits = off.drop(1).filter { it.isDigit() }
            // A sign followed by fewer than two digits counts as no offset.
            if (digits.length < 2) return 0
            val hh: Int
            val mm: Int
            // +05:30 gives 330, +05 gives 300, -0800 gives -480.
            if (digits.length >= 4) {
                hh = digits.substring(0, 2).toIntOrNull() ?: 0
                mm = digits.substring(2, 4).toIntOrNull() ?: 0
            } else {
                hh = digits.substring(0, 2).toIntOrNull() ?: 0
                mm = 0
            }
            return sign * (hh * 60 + mm)
        }
    }
}
