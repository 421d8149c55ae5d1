package com.zalrivo.responseIO.domain;

/**
 * This class is used to communicate information about the clicker.
 */
public class RadioInfo extends PortInfo
{
    private String bindId = "";

    private Response response = null;

    /**
     * super() gives the port and receiver fields their defaults. Only bindId and response are set
     * from the arguments.
     */
    public RadioInfo(String bindId, Response response)
    {
        super();
        this.bindId = bindId;
        this.response = response;
    }

    /**
     * Returns the bind id of the clicker.
     *
     * @return bind id.
     */
    public String getBindId()
    {
        return this.bindId;
    }

    /**
     * Returns the response of the clicker.
     *
     * @return the response of the clicker.
     */
    public Response getResponse()
    {
        return this.response;
    }

    /**
     * Equality uses only bindId and response. Inherited port and receiver fields are ignored.
     */
    public boolean equals(Object object)
    {
        if(this == object)
        {
            return true;
        }
        if(object == null || getClass() != object.getClass())
        {
            return false;
        }
        RadioInfo radioInfo = (RadioInfo)object;
        if(bindId != null ? !bindId.equals(radioInfo.bindId) : radioInfo.bindId != null)
        {
            return false;
        }
        if(response != null ? !response.equals(radioInfo.response) : radioInfo.response != null)
        {
            return false;
        }
        return true;
    }

    /**
     * Uses the same two fields as equals, so equal objects get equal hashes.
     */
    public int hashCode()
    {
        int result;
        result = (bindId != null ? bindId.hashCode() : 0);
        result = 31 * result + (response != null ? response.hashCode() : 0);
        return result;
    }

    public String toString()
    {
        // Includes the response's own toString, or "null" when there is no response.
        return " bindId: " + bindId + " " + response;
    }
}
