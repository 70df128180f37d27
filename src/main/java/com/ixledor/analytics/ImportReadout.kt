package com.ixledor.analytics

/**
 * Pure parser for the import-diagnostics block: given the tagged log tail,
 * find the most-recent `import parser=…` (and optionally `import stage=…`
 * and `import dayDelta …`) line and surface them as one line.
 *
 * Returns null when no parser line exists.
 */
object ImportReadout {
    fun lastImportSummary(taggedTail: List<String>): String? {
        // The tail is oldest-first; the reversed view makes the first match the newest line.
        val parser = taggedTail.asReversed().firstNotNullOfOrNull { line ->
            val idx = line.indexOf("import parser=")
            if (idx >= 0) line.substring(idx + "import parser=".length).trim() else null
        } ?: return null
        // Each search runs separately, so stage and dayDelta may come from older import lines than
        // the parser line.
        val stage = taggedTail.asReversed().firstNotNullOfOrNull { line ->
            val idx = line.indexOf("import stage=")
            if (idx >= 0) line.substring(idx + "import stage=".length).trim() else null
        }
        val dayDelta = taggedTail.asReversed().firstNotNullOfOrNull { line ->
            val idx = line.indexOf("import dayDelta ")
            if (idx >= 0) line.substring(idx + "import dayDelta ".length).trim() else null
        }
        return buildString {
            append("parser=").append(parser)
            if (stage != null) append(" · stage=").append(stage)
            // dayDelta text is appended without a label, e.g. "parser=csv · stage=rows · +2".
            if (dayDelta != null) append(" · ").append(dayDelta)
        }
    }
}
