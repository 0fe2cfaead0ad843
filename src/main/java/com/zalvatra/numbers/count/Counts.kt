/*
 * Root object of the count JSON, holding the list of entries.
 */
package com.zalvatra.numbers.count

class Counts {
    var counts: Array<Count> = arrayOf()
}
