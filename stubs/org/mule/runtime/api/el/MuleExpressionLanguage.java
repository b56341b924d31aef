// Stand-in for the platform's expression language; this library only hands it on.
package org.mule.runtime.api.el;

public interface MuleExpressionLanguage {
}
