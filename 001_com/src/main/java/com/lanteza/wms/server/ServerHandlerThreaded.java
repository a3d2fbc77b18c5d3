package com.lanteza.wms.server;

public class ServerHandlerThreaded extends org.apache.mina.common.IoHandlerAdapter
{
}
