package ms.response;

/** Reads a server answer into the data of a Response. */
public abstract class ResponseParser {
    /**
     * The returned value becomes the Response's data; throwing rejects the body.
     */
    public abstract Object parse(String body) throws Exception;
}
