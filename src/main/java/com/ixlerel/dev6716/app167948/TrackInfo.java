/*
 * Plain holder for the five tags TagMetadataTask fills and passes to its listener.
 */
package com.ixlerel.dev6716.app167948;

/**
 * The tags read from a track file or asset; a tag that is missing is null.
 */
class TrackInfo {
    String title;
    String artist;
    String album;
    String year;
    String genre;
}
