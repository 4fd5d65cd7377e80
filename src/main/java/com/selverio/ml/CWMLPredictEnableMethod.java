/*
 * Declares an empty class with no fields or methods.
 */
package com.selverio.ml;

public class CWMLPredictEnableMethod
{
}
