/*
 * Declares MemberData as a SpeakerData with nothing added or changed.
 */
package com.norbera.common.Data;

public class MemberData  extends SpeakerData {}
