/*
 * Adds nothing to the MessageData it extends.
 */
package com.norbera.common.Data;

public class CommentData extends MessageData
{
}
