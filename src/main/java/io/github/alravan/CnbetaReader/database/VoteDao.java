/*
 * Holds the DatabaseHelper that VoteDao$1 reads; each construction replaces the static helper with
 * a new one.
 */
package io.github.alravan.CnbetaReader.database;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.database.helper.DatabaseHelper;

public final class VoteDao
{
  static DatabaseHelper helper;
  public static VoteDao instance;
  
  public VoteDao()
  {
    helper = new DatabaseHelper(MyApplication.getAppContext());
  }
}
