// Made by runScriptLine for each script line; it does nothing yet.
public class Logger
{
}
