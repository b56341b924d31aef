// Stand-in for the platform's base test case; the tests call nothing on it.
package org.mule.tck.junit4;

public abstract class AbstractMuleTestCase {
}
