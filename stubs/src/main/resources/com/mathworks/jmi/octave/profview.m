## The Profiler's report, built from Octave's profile data and shown in the desktop's Profiler
## (through jmi_post). profview (0) is the summary of all functions; profview (N) or profview (NAME)
## is the page of one function, with links to the functions that called it and that it called. The
## engine runs each command in an eval of its own: the report shows what ran within those, not the
## engine's own work.

## Part of the engine stand-in (com.mathworks.jmi.OctaveEngine).
function profview (which)
  if (nargin < 1)
    which = 0;
  endif
  [flat, tree] = __profiler_data__ ();
  names = {flat.FunctionName};
  if (ischar (which))
    which = find (strcmp (names, which), 1);
    if (isempty (which))
      error ("profview: no profile data for that function");
    endif
  endif
  total = zeros (1, numel (flat));
  total = add_totals (tree, total, []);
  keep = false (1, numel (flat));
  top = arrayfun (@(n) names{n.Index}, tree, "UniformOutput", false);
  for n = 1:numel (tree)
    if (strcmp (top{n}, "eval"))
      keep = mark (tree(n).Children, keep);
    elseif (! any (strcmp (top, "eval")) && ! strcmp (top{n}, "profile"))
      ## The profiler ran within one command (profile on; ...; profile off): its calls are at the top.
      keep = mark (tree(n), keep);
    endif
  endfor
  if (which == 0)
    html = "<html><body><h2>Profile Summary</h2>";
    if (! any (keep))
      html = [html "<p>No profile data. Run code with the profiler on to see where it spends its time.</p>"];
    else
      html = [html "<table border=1 cellspacing=0 cellpadding=4><tr><th>Function</th><th>Calls</th>" ...
              "<th>Total Time (s)</th><th>Self Time (s)</th></tr>"];
      [~, order] = sort (total, "descend");
      for k = order(keep(order))
        html = [html row(k, flat(k), total(k))];
      endfor
      html = [html "</table>"];
    endif
  else
    f = flat(which);
    html = sprintf ("<html><body><p><a href=\"matlab:profview(0)\">Profile Summary</a></p><h2>%s</h2><p>Called %d times; total time %.4f s, self time %.4f s.</p>", ...
                    esc (f.FunctionName), f.NumCalls, total(which), f.TotalTime);
    html = [html "<h3>Called by</h3>" links(flat, f.Parents(keep(f.Parents))) "<h3>Calls</h3>"];
    if (isempty (f.Children))
      html = [html "<p>No functions.</p>"];
    else
      [calls, time] = callees (tree, which, zeros (1, numel (flat)), zeros (1, numel (flat)));
      html = [html "<table border=1 cellspacing=0 cellpadding=4><tr><th>Function</th><th>Calls</th>" ...
              "<th>Total Time (s)</th></tr>"];
      for k = find (calls)
        html = [html sprintf("<tr><td><a href=\"matlab:profview(%d)\">%s</a></td><td>%d</td><td>%.4f</td></tr>", ...
                             k, esc (flat(k).FunctionName), calls(k), time(k))];
      endfor
      html = [html "</table>"];
    endif
  endif
  jmi_post ('com.mathworks.mde.profiler.OldProfiler', 'setHtmlText', [html "</body></html>"]);
endfunction

## Time in each function and what it called: each call tree node's total time counts once, not again
## within a call of the same function (recursion).
function total = add_totals (nodes, total, open)
  for n = 1:numel (nodes)
    k = nodes(n).Index;
    if (! any (open == k))
      total(k) += nodes(n).TotalTime;
    endif
    total = add_totals (nodes(n).Children, total, [open k]);
  endfor
endfunction

## The calls that function K made of each function, and the time spent in those calls.
function [calls, time] = callees (nodes, k, calls, time)
  for n = 1:numel (nodes)
    if (nodes(n).Index == k)
      for c = 1:numel (nodes(n).Children)
        child = nodes(n).Children(c);
        calls(child.Index) += child.NumCalls;
        time(child.Index) += child.TotalTime;
      endfor
    endif
    [calls, time] = callees (nodes(n).Children, k, calls, time);
  endfor
endfunction

function keep = mark (nodes, keep)
  for n = 1:numel (nodes)
    keep(nodes(n).Index) = true;
    keep = mark (nodes(n).Children, keep);
  endfor
endfunction

function s = row (k, f, total)
  s = sprintf ("<tr><td><a href=\"matlab:profview(%d)\">%s</a></td><td>%d</td><td>%.4f</td><td>%.4f</td></tr>", ...
               k, esc (f.FunctionName), f.NumCalls, total, f.TotalTime);
endfunction

function s = links (flat, idx)
  if (isempty (idx))
    s = "<p>No functions (run from the prompt).</p>";
    return;
  endif
  s = "<ul>";
  for k = unique (idx)
    s = [s sprintf("<li><a href=\"matlab:profview(%d)\">%s</a></li>", k, esc (flat(k).FunctionName))];
  endfor
  s = [s "</ul>"];
endfunction

function s = esc (s)
  s = strrep (strrep (strrep (s, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
endfunction
