package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records every call made on the listeners it hands out, and answers the calls that return a
 * value from the answers map.
 */
public class Events implements InvocationHandler
{
    /**
     * One call: its method name and arguments; its text is "name [args]".
     */
    public record Call(String name, Object[] args)
    {
        @Override
        public String toString()
        {
            return name + " " + (args == null ? "[]" : Arrays.toString(args));
        }
    }

    public final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();
    public final Map<String, Object> answers = new HashMap<>();

    public <T> T listener(Class<T> type)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        if (method.getDeclaringClass() == Object.class)
        {
            return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
        }
        calls.add(new Call(method.getName(), args));
        return answers.get(method.getName());
    }

    /**
     * Waits for the next call whose text starts with prefix, skipping others.
     */
    public Call await(String prefix) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        Call call;
        while ((call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
        {
            if (call.toString().startsWith(prefix))
            {
                return call;
            }
        }
        fail("no call " + prefix);
        return null;
    }

    /**
     * Fails if a call starting with prefix comes within the time given.
     */
    public void expectNone(String prefix, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        Call call;
        while ((call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
        {
            if (call.toString().startsWith(prefix))
            {
                fail("unexpected call " + call);
            }
        }
    }
}
