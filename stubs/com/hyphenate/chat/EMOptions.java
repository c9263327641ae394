// Stand-in for the Hyphenate chat SDK: chat client options (the app keeps the defaults).
package com.hyphenate.chat;

public class EMOptions {
}
