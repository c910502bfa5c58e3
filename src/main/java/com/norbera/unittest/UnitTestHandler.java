/*
 * Callbacks a test uses to tell its host that its state changed or that it finished with a pass or
 * fail.
 */
package com.norbera.unittest;

public interface UnitTestHandler {

   // API
   public void UnitTestUpdate();
   public void UnitTestFinished( boolean val );
}
