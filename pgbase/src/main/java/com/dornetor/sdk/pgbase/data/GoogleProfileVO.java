package com.dornetor.sdk.pgbase.data;

/**
 * The Google+ profile of the signed-in player.
 */
public class GoogleProfileVO {
}
