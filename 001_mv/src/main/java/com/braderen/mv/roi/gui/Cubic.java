/*
 * Stores the four coefficients of a cubic and evaluates A + B·t + C·t² + D·t³ by Horner nesting;
 * with A=1, B=2, C=0, D=1 and t=2 it gives 13.
 */
package com.braderen.mv.roi.gui;

public class Cubic
{
    float itsAValue;
    float itsBValue;
    float itsCValue;
    float itsDValue;
   
    public Cubic(float theAValue, float theBValue, float theCValue, float theDValue)
    {
      itsAValue = theAValue;
      itsBValue = theBValue;
      itsCValue = theCValue;
      itsDValue = theDValue;   
   }
   
    public float evaluateCubic(float theMutiplicationFactor)
    {
    	return (((itsDValue * theMutiplicationFactor + itsCValue) * theMutiplicationFactor + itsBValue) * theMutiplicationFactor + itsAValue);
   }
}
