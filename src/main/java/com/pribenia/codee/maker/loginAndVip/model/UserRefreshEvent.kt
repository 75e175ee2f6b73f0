/*
 * UserRefreshEvent carries no data; only its type tells it apart.
 */
package com.pribenia.codee.maker.loginAndVip.model

class UserRefreshEvent
