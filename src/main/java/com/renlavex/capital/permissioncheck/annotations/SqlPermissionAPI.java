package com.renlavex.capital.permissioncheck.annotations;

/**
 * Sometimes we have to resort to raw SQL queries to get data. In this case, the security must be
 * handled in the SQL query in such a way that it's a blocking operation. This annotation add and
 * notation to this and should be reviewed in PR. We have to rely on humans here to ensure the query
 * is secure. Don't break our trust with this.
 */
public @interface SqlPermissionAPI {}
