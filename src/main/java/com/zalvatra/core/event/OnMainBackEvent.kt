/*
 * Empty event class: receivers can only tell it apart by its type.
 */
package com.zalvatra.core.event

class OnMainBackEvent
