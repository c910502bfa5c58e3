package com.norbera.common;

//
// NorbeRaActivityReceiver
//
// Type of the receiver field of NorbeRaActivity; the first commit never creates, registers or calls
// one (NorbeRaActivity uses its own broadcastReceiver), so it holds no members
//
public class NorbeRaActivityReceiver
{
}
