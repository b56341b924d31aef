package org.mule.runtime.test.oauth;

import static org.mockito.Mockito.mock;

import org.junit.jupiter.api.BeforeEach;
import org.mule.oauth.client.internal.OAuthHttpClientFactory;
import org.mule.runtime.api.lock.LockFactory;
import org.mule.runtime.http.api.HttpService;
import org.mule.tck.junit4.AbstractMuleTestCase;

/**
 * Base of the dancer tests: the collaborators that the dancer builders take and context creation does not use.
 */
public abstract class AbstractOAuthTestCase extends AbstractMuleTestCase {

  protected LockFactory lockFactory;
  protected HttpService httpService;
  protected OAuthHttpClientFactory oAuthHttpClientFactory;

  @BeforeEach
  protected void setUpOAuth() throws Exception {
    doSetUp();
  }

  protected void doSetUp() throws Exception {
    lockFactory = mock(LockFactory.class);
    httpService = mock(HttpService.class);
    oAuthHttpClientFactory = mock(OAuthHttpClientFactory.class);
  }
}
