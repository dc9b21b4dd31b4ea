package com.caldario.epaper.modules.epaper.session;

import com.caldario.mobilelib.utils.ActionUrlResolver;

public class SessionUrlResolver extends ActionUrlResolver
{
    /**
     * Only an exact match, trailing slash included, skips the base resolver; a null actionUrl
     * throws.
     */
    @Override
    public String getActionUrl(String actionUrl)
    {
        // The speech evaluation session URL is used as it is
        if(actionUrl.equals("http://edugz.hivoice.cn:8088/sessions/")){
            return actionUrl;
        }
        return super.getActionUrl(actionUrl);
    }
}
