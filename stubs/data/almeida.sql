-- Stand-in for the Almeida (Revista e Corrigida, 1911) database (almeida.sqlite) that the app's
-- real download server hands out; stubs/server/download_server.py builds and serves it.
-- Public-domain text in its old spelling, a sample.
CREATE TABLE books (book_number INTEGER, book_color TEXT, short_name TEXT, long_name TEXT);
CREATE TABLE verses (book_number INTEGER, chapter INTEGER, verse INTEGER, text TEXT,
    verse_text_background TEXT DEFAULT '#ffffffff', verse_text_color TEXT DEFAULT '#ff1c1c1c',
    verse_note TEXT DEFAULT '', verse_read INTEGER DEFAULT 0, verse_favorite INTEGER DEFAULT 0,
    verse_selected INTEGER DEFAULT 0, verse_tag TEXT DEFAULT '');
INSERT INTO books VALUES (1, '#ccccff', 'Gn', 'Genesis');
INSERT INTO books VALUES (19, '#66ff99', 'Sl', 'Psalmos');
INSERT INTO books VALUES (43, '#ff6600', 'Jo', 'João');
INSERT INTO verses (book_number, chapter, verse, text) VALUES
(1, 1, 1, 'No principio creou Deus os céus e a terra.'),
(1, 1, 2, 'E a terra era sem fórma e vazia; e havia trevas sobre a face do abysmo; e o Espirito de Deus se movia sobre a face das aguas.'),
(1, 1, 3, 'E disse Deus: Haja luz; e houve luz.'),
(1, 1, 4, 'E viu Deus que era boa a luz; e fez Deus separação entre a luz e as trevas.'),
(1, 1, 5, 'E Deus chamou á luz Dia; e ás trevas chamou Noite. E foi a tarde e a manhã o dia primeiro.'),
(1, 2, 1, 'Assim os céus, e a terra e todo o seu exercito foram acabados.'),
(1, 2, 2, 'E havendo Deus acabado no dia setimo a sua obra, que tinha feito, descançou no setimo dia de toda a sua obra, que tinha feito.'),
(1, 2, 3, 'E abençoou Deus o dia setimo, e o sanctificou; porque n''elle descançou de toda a sua obra, que Deus creara e fizera.'),
(19, 1, 1, 'Bemaventurado o varão que não anda segundo o conselho dos impios, nem se detem no caminho dos peccadores, nem se assenta na roda dos escarnecedores.'),
(19, 1, 2, 'Antes tem o seu prazer na lei do Senhor, e na sua lei medita de dia e de noite.'),
(19, 1, 3, 'Pois será como a arvore plantada junto a ribeiros de aguas, a qual dá o seu fructo na sua estação, e cujas folhas não cahirão, e tudo quanto fizer prosperará.'),
(19, 2, 1, 'Porque se amotinam as gentes, e os povos imaginam a vaidade?'),
(19, 2, 2, 'Os reis da terra se levantam, e os principes juntos se mancommunam contra o Senhor e contra o seu ungido, dizendo:'),
(19, 2, 3, 'Rompamos as suas ataduras, e sacudamos de nós as suas cordas.'),
(43, 1, 1, 'No principio era o Verbo, e o Verbo estava com Deus, e o Verbo era Deus.'),
(43, 1, 2, 'Elle estava no principio com Deus.'),
(43, 1, 3, 'Todas as coisas foram feitas por elle, e sem elle nada do que foi feito se fez.'),
(43, 1, 4, 'N''elle estava a vida, e a vida era a luz dos homens.'),
(43, 1, 5, 'E a luz resplandece nas trevas, e as trevas não a comprehenderam.'),
(43, 2, 1, 'E ao terceiro dia fizeram-se umas bodas em Caná de Galilea; e estava ali a mãe de Jesus.'),
(43, 2, 2, 'E foi tambem convidado Jesus e os seus discipulos para as bodas.'),
(43, 2, 3, 'E, faltando o vinho, a mãe de Jesus lhe disse: Não teem vinho.');
