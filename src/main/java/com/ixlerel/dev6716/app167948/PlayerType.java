/*
 * An enum with a single constant, so any check on it can only ever see STREAM.
 */
package com.ixlerel.dev6716.app167948;

/**
 * How the audio service plays tracks. Only streaming through MediaPlayer exists.
 */
enum PlayerType {
    STREAM
}
