package com.belridex;

/**
 * The player type MainActivity keeps a field of; nothing in the app creates one.
 */
public class FlashAACPlayer {
}
