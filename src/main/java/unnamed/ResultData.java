package unnamed;

/**
 * The payload a ConditionalPayload carries; it declares no members.
 */
public class ResultData {
}
