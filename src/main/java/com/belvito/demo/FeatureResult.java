/*
 * Holds one native feature extraction outcome: an integer status and the feature bytes.
 */
package com.belvito.demo;

public class FeatureResult
{
    public int result;
    public byte [] feature;
}
