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
 * Records every call made on the listeners it hands out, as "name [args]", and answers the calls
 * that return a value from the answers map.
 */
public class Events implements InvocationHandler
{
    public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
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
        calls.add(method.getName() + " " + (args == null ? "[]" : Arrays.toString(args)));
        return answers.get(method.getName());
    }

    /**
     * Waits for the next call whose record starts with prefix, skipping others.
     */
    public String await(String prefix) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        String call;
        while ((call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
        {
            if (call.startsWith(prefix))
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
        String call;
        while ((call = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
        {
            if (call.startsWith(prefix))
            {
                fail("unexpected call " + call);
            }
        }
    }
}
