/*
 * Example service whose public methods each carry a different security annotation, except rename,
 * which has none and so is the kind of method the permission check in the tests reports.
 */
package com.renlavex.capital.service;

import com.renlavex.capital.permissioncheck.annotations.OpenAccessAPI;
import com.renlavex.capital.permissioncheck.annotations.SqlPermissionAPI;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service
public class AccountService {

  /**
   * Besides the explanation, this annotation needs a reviewer, which the tests require to compile.
   */
  @OpenAccessAPI(explanation = "Public price list", reviewer = "jane")
  public String prices() {
    return "";
  }

  @SqlPermissionAPI
  public int balance(long accountId) {
    return 0;
  }

  @PreAuthorize("hasRole('ADMIN')")
  public void close(long accountId) {}

  /**
   * Has none of the security annotations the check accepts.
   */
  public void rename(long accountId, String name) {}
}
