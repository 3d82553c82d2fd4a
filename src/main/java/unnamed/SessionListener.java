/*
 * Callback interface that receives parsed messages and is handed MINA IoSessions.
 */
package unnamed;

import org.apache.mina.common.IoSession;

public interface SessionListener
{
    public void onMessage(final Message pMsg);


    public void handle(final IoSession pSession);
}
