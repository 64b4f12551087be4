/*
 * Stand-in for the AAC player library's callback (no registry serves that library).
 * Its members are those of com.belridex.PlayerCallback, which this joins.
 */
package com.spoledge.aacdecoder;

public interface PlayerCallback extends com.belridex.PlayerCallback {
}
