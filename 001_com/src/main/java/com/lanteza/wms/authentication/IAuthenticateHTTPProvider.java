package com.lanteza.wms.authentication;

public interface IAuthenticateHTTPProvider
{
}
