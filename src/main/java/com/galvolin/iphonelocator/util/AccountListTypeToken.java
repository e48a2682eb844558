/*
 * Captures the generic type List<AccountEntry> so Gson can parse the stored accounts JSON into
 * that list type.
 */
package com.galvolin.iphonelocator.util;

import com.galvolin.iphonelocator.accountmanager.activity.AccountEntry;

import java.util.List;

class AccountListTypeToken extends com.google.gson.reflect.TypeToken<List<AccountEntry>> {};
