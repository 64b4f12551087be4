/*
 * Stand-in for the AAC player library's single-stream player: the app only names the type.
 */
package com.spoledge.aacdecoder;

public class AACPlayer {
}
