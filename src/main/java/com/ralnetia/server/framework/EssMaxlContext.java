package com.ralnetia.server.framework;

/**
 * A session's MaxL session: a login of its own through the main API, on which EssOlapMaxlService
 * runs the statements, so that a statement's pending results do not hold up the session's main
 * login.
 */
public class EssMaxlContext extends EssMainConnectionContext
{
    EssMaxlContext(HASSession session)
    {
        super(session);
    }

    /**
     * @return the handle EssOlapMaxlService runs statements on (the login's context handle)
     */
    public long getMaxlHandle()
    {
        return getConnection();
    }
}
