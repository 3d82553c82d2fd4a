/*
 * Starts the bot: main sets up logging, registers help text read from /helptext.xml on the
 * classpath, reads the -host=, -port=, -botname= and -botpassword= options, opens a Connection
 * whose MessageHandler passes messages to a RobotMessageHandler, and logs the MsnMessenger in only
 * when both a name and a password are given. The Robot instance ties that connection to the
 * messenger, whose events go to a RobotObserver. Any exception during startup is logged and main
 * returns.
 */
package com.alsara.msn;

import java.io.UnsupportedEncodingException;

import org.jdom.input.SAXBuilder;

import unnamed.Connection;
import unnamed.HelpTextCache;
import unnamed.Log;
import unnamed.Message;
import unnamed.MessageHandler;
import unnamed.Request;

public class Robot
{
    final MsnMessenger messenger;
    Connection connection = null;
    
    /**
     * Set once by main; it stays null if startup fails before the Robot is built.
     */
    private static Robot instance = null;

    private Robot(Connection connection)
    {
        this.messenger = new MsnMessenger();
        this.connection = connection;
        
        messenger.addObserver(new RobotObserver(this));
    }

    public static void main(String[] args)
    {
        try
        {
            Log.configure();
            HelpTextCache.register(new SAXBuilder().build(Robot.class.getResourceAsStream("/helptext.xml")).getRootElement(), "default");
            
            String host = "*";
            int port = 8969;
            String botName = "";
            String botPassword = "";
            
            // Options are matched by prefix and take the text after the first =; an option with no
            // = takes the whole argument (indexOf gives -1, so substring starts at 0), and a bare
            // -port then fails in parseInt. Unknown arguments are ignored.
            for (int i = 0; i < args.length; i++)
            {
                if (args[i].startsWith("-host"))
                {
                    final int index = args[i].indexOf("=");
                    host = args[i].substring(index + 1);
                }
                else if (args[i].startsWith("-port"))
                {
                    final int index = args[i].indexOf("=");
                    port = Integer.parseInt(args[i].substring(index + 1));
                }
                else if (args[i].startsWith("-botname"))
                {
                    final int index = args[i].indexOf("=");
                    botName = args[i].substring(index + 1);
                }
                else if (args[i].startsWith("-botpassword"))
                {
                    final int index = args[i].indexOf("=");
                    botPassword = args[i].substring(index + 1);
                }
            }
            
            // * is the default and stands for the local loopback address.
            if (host.equals("*"))
            {
                host = "127.0.0.1";
            }
            
            Connection connection = new Connection(host, port);
            instance = new Robot(connection);
            
            MessageHandler handler = new MessageHandler();
            handler.addListener(new RobotMessageHandler(instance));
            instance.connection.connect(handler);
            
            // Without both credentials the bot still connects to the message handler but never
            // logs in.
            if ((botName.length() > 0) && (botPassword.length() > 0))
            {
                MsnMessenger messenger = instance.messenger;
                messenger.setAccount(botName, botPassword);
                messenger.login();
            }
        }
        catch (Exception e)
        {
            Log.error(e);
        }
    }

    // Forwards the content of a request as an instant message to the given contact
    void sendInstantMessage(String email, Request request) throws UnsupportedEncodingException
    {
        messenger.sendInstantMessage(email, request.getContent());
    }

    // Sends the display lines of a message to the given contact
    static void forwardMessage(Robot robot, String email, Message message) throws UnsupportedEncodingException
    {
        // The message is wrapped in a Request so its content goes out through sendInstantMessage.
        robot.sendInstantMessage(email, new Request(message));
    }
}
