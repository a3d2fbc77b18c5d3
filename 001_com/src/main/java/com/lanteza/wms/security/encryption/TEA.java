package com.lanteza.wms.security.encryption;

public class TEA
{
}
